package com.brararel.libraryclass;

import android.content.Context;

import com.brararel.constant.UrlUtility;

import java.util.Map;

/**
 * Execute_API for a path on the ride-service server: UrlUtility.BaseUrl (read now) goes before it.
 */
public class VolleyResponse extends Execute_API {
    public VolleyResponse(Context _ctx, Result _res, String _path, Map<String, String> _data, int _mMethod) {
        // Changing BaseUrl later does not affect requests already built.
        super(_ctx, _res, UrlUtility.BaseUrl + _path, _data, _mMethod);
    }
}
