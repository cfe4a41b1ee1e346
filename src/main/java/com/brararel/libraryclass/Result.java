/*
 * Callback that receives a success flag together with the response or error text.
 */
package com.brararel.libraryclass;

import org.json.JSONException;

public interface Result {
     void getResult(boolean success, String result) throws JSONException;
}
