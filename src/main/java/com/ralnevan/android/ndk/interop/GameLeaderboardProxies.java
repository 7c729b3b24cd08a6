/*
 * Bridges leaderboard callbacks from the Java SDK back into native code. Each nested proxy
 * implements one Leaderboard callback interface and keeps the two long values it was built with.
 * When the SDK calls onComplete, the proxy forwards those values, the status, the error and the
 * result object unchanged to a static native method of the same name. The proxies do no checks or
 * conversion, so whatever the SDK passes, null included, reaches native code as is. Whoever
 * creates a proxy chooses pCallback and pResult, and the native method receives exactly that pair.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Leaderboard;

import java.util.List;

/**
 * Leaderboard-specific callback proxies for NDK interop.
 */
public class GameLeaderboardProxies {
    
    /**
     * Handles a single-leaderboard result; the GameLeaderboard is passed through without a null
     * check.
     */
    public static class getLeaderboardForIdCallback_Proxy implements Leaderboard.IGetLeaderboardCallback {
        private static final String TAG = "getLeaderboardForIdCallback_Proxy";
        
        /**
         * Opaque value set only by the constructor and handed back on every onComplete; each proxy
         * in this file follows the same pattern.
         */
        private long pCallback;
        /**
         * Second opaque value, always forwarded right after pCallback in the native call.
         */
        private long pResult;
        
        public getLeaderboardForIdCallback_Proxy(
                long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn,
                GameLeaderboard leaderboardReturn) {
            // Forwards the stored pair first, then the SDK's status, error and leaderboard; if
            // onComplete fires twice, native code receives the same pair twice.
            getLeaderboardForIdCallback(this.pCallback, this.pResult, r,
                    errorReturn, leaderboardReturn);
        }
    }
    
    /**
     * Implemented in native code; JNI binds it by name and signature, so its parameter list must
     * stay in step with the call in onComplete.
     */
    public static native void getLeaderboardForIdCallback(long pCallback,
            long pResult, SimpleAPIStatus r, Error errorReturn,
            GameLeaderboard leaderboardReturn);
    
    /**
     * Receives a list of leaderboards; the List goes to native code as a Java object, with no copy
     * made and no null check.
     */
    public static class getLeaderboardsForIdsCallback_Proxy implements Leaderboard.IGetLeaderboardsCallback {
        private static final String TAG = "getLeaderboardsForIdsCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public getLeaderboardsForIdsCallback_Proxy(
                long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn,
                List<GameLeaderboard> leaderboardsReturn) {
            getLeaderboardsForIdsCallback(this.pCallback, this.pResult, r,
                    errorReturn, leaderboardsReturn);
        }
    }
    
    public static native void getLeaderboardsForIdsCallback(long pCallback,
            long pResult, SimpleAPIStatus r, Error errorReturn,
            List<GameLeaderboard> leaderboardsReturn);
    
    /**
     * Has the same onComplete signature as the ids proxy but implements a separate interface and
     * calls its own native method, so the two are not interchangeable.
     */
    public static class getAllLeaderboardsCallback_Proxy implements Leaderboard.IGetAllLeaderboardsCallback {
        private static final String TAG = "getAllLeaderboardsCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public getAllLeaderboardsCallback_Proxy(
                long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn,
                List<GameLeaderboard> leaderboardsReturn) {
            getAllLeaderboardsCallback(this.pCallback, this.pResult, r,
                    errorReturn, leaderboardsReturn);
        }
    }
    
    public static native void getAllLeaderboardsCallback(long pCallback, long pResult,
            SimpleAPIStatus r, Error errorReturn,
            List<GameLeaderboard> leaderboardsReturn);
    
    /**
     * Delivers a list of Score objects for one leaderboard.
     */
    public static class getScoresForLeaderboardCallback_Proxy implements Leaderboard.IGetScoresCallback {
        private static final String TAG = "getScoresForLeaderboardCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public getScoresForLeaderboardCallback_Proxy(long pCallback,
                long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn,
                List<Score> scoreReturn) {
            getScoresForLeaderboardCallback(this.pCallback, this.pResult, r,
                    errorReturn, scoreReturn);
        }
    }
    
    public static native void getScoresForLeaderboardCallback(long pCallback,
            long pResult, SimpleAPIStatus r, Error errorReturn,
            List<Score> scoreReturn);
    
    /**
     * Delivers a single Score rather than a list, using the same forwarding pattern.
     */
    public static class getScoreForLeaderboardCallback_Proxy implements Leaderboard.IGetScoreCallback {
        private static final String TAG = "getScoreForLeaderboardCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public getScoreForLeaderboardCallback_Proxy(long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn, Score scoreReturn) {
            getScoreForLeaderboardCallback(this.pCallback, this.pResult, r,
                    errorReturn, scoreReturn);
        }
    }
    
    public static native void getScoreForLeaderboardCallback(long pCallback, long pResult, SimpleAPIStatus r,
            Error errorReturn, Score scoreReturn);
    
    public static class updateCurrentUserScoreForLeaderboardCallback_Proxy implements Leaderboard.IUpdateCurrentUserScoreCallback {
        private static final String TAG = "updateCurrentUserScoreForLeaderboardCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public updateCurrentUserScoreForLeaderboardCallback_Proxy(long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        /**
         * Forwards the returned Score as newScoreReturn without comparing it with any earlier
         * score.
         */
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn, Score newScoreReturn) {
            updateCurrentUserScoreForLeaderboardCallback(this.pCallback, this.pResult, r,
                    errorReturn, newScoreReturn);
        }
    }
    
    public static native void updateCurrentUserScoreForLeaderboardCallback(long pCallback, long pResult,
            SimpleAPIStatus r, Error errorReturn, Score newScoreReturn);
    
    /**
     * Has no result object, so native code gets only the pair, the status and the error.
     */
    public static class deleteCurrentUserScoreForLeaderboardCallback_Proxy implements Leaderboard.IDeleteCurrentUserScoreCallback {
        private static final String TAG = "deleteCurrentUserScoreForLeaderboardCallback_Proxy";
        
        private long pCallback;
        private long pResult;
        
        public deleteCurrentUserScoreForLeaderboardCallback_Proxy(long pCallback, long pResult) {
            this.pCallback = pCallback;
            this.pResult = pResult;
        }
        
        @Override
        public void onComplete(SimpleAPIStatus r, Error errorReturn) {
            deleteCurrentUserScoreForLeaderboardCallback(this.pCallback, this.pResult, r, errorReturn);
        }
    }
    
    /**
     * Four-argument native counterpart; adding a result parameter would mean changing this
     * declaration and onComplete together.
     */
    public static native void deleteCurrentUserScoreForLeaderboardCallback(long pCallback, long pResult,
            SimpleAPIStatus r, Error errorReturn);
}
