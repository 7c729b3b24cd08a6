package com.ralnevan.ww.android.network.util;

/**
 * Marker interface for request targets.
 */
public interface RequestTarget
{
}
