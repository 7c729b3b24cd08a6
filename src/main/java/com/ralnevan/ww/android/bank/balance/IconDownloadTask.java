/*
 * Downloads a currency icon in the background for a CoinBalanceButton, stores it in the button's
 * icon fields, and redraws the button with the balance and currency it was given. On an I/O
 * failure it closes the stream and, unless the activity is finishing, schedules one retry 5
 * seconds later on a Timer. That retry either starts a new task or uses the bundled icon for the
 * one currency that has one. Every redraw goes through drawButton, which moves the drawing onto
 * the UI thread.
 */
package com.ralnevan.ww.android.bank.balance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

final class IconDownloadTask extends AsyncTask<Integer, Void, Void>
{
    /**
     * The redraw after a download uses the balance and currency captured when this task was
     * created.
     */
    final CoinBalanceButton button;
    final String iconUrl;
    final int balance;
    final String currency;
    
    IconDownloadTask(final CoinBalanceButton button, final String iconUrl, final int balance, final String currency) {
        this.button = button;
        this.iconUrl = iconUrl;
        this.balance = balance;
        this.currency = currency;
    }
    
    @Override
    protected Void doInBackground(final Integer... params) {
        return downloadIcon();
    }

    private Void downloadIcon() {
        InputStream stream = null;
        try
        {
            stream = new URL(iconUrl).openStream();
            // decodeStream returns null for data it cannot decode; in that case nothing is stored,
            // the button keeps its current look and no retry is scheduled.
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if(bitmap != null)
            {
                button.iconBitmap = bitmap;
                button.iconBounds = new Rect(0, 0, button.iconBitmap.getWidth(), button.iconBitmap.getHeight());
                button.drawButton(Integer.toString(balance), currency);
            }
        }
        catch (IOException e)
        {
            Logger.info("USBalanceButton", "Fail to get icon!!!", e);
            try
            {
               if (stream != null)
               {
            	   stream.close();
               }
            }
            catch (IOException e1)
            {
                Logger.info("USBalanceButton", "Fail to close stream.", e1);
            }
            
            // Retries only while the activity is alive, and each failure schedules at most one new
            // attempt.
            if (!button.activity.isFinishing())
            {
                final long retryTime = 5000L;
                final Timer t = new Timer();
                t.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Logger.debug("USBalanceButton", "getBalance is successed! balance=" + balance + ", currency=" + currency + ", currencyIconURL=" + iconUrl);
                        if (currency.equals("MobaCoin"))
                        {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            button.iconBitmap = BitmapFactory.decodeResource(button.getContext().getResources(), RalnevanResource.getDrawableId("ralnevan_coin_white"), options);
                            button.iconBounds = new Rect(0, 0, button.iconBitmap.getWidth(), button.iconBitmap.getHeight());
                            button.drawButton(Integer.toString(balance), currency);
                        }
                        else
                        {
                            // A new task is created because an AsyncTask instance can execute only
                            // once.
                            new IconDownloadTask(button, iconUrl, balance, currency).execute();
                        }

                        // Cancelling ends the Timer's thread after its single run.
                        t.cancel();
                    }
                }, retryTime);
            }
        }
        
        return null;
    }
}
