// Stand-in for the Facebook SDK: a Facebook error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
