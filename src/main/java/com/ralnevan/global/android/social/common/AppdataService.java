/*
 * Contract for reading, updating and deleting app-data entries by key, each reporting its outcome
 * through an Appdata callback rather than a return value.
 */
package com.ralnevan.global.android.social.common;

import java.util.List;

public interface AppdataService {
	void getEntries(List<String> keys,Appdata.IGetEntriesCallback callback);
	void updateEntries(List<String> keys,List<String> values,Appdata.IUpdateEntriesCallback callback);
	void deleteEntries(List<String> keys,Appdata.IDeleteEntriesCallback callback);
}
