/*
 * Stand-in for the User Messaging Platform consent SDK: why a consent step failed. The stand-in
 * never fails.
 */
package com.google.android.ump;

public class FormError {
}
