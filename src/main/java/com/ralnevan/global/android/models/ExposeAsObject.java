package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PrivateAPI;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose annotated members are exposed when it is converted to JSON.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@PrivateAPI
public @interface ExposeAsObject {
}
