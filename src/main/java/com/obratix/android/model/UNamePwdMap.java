/*
 * Serializable map from username to password, created empty. HashMap keeps one entry per username,
 * so a later put replaces the earlier password.
 */
package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 记住的账号密码，由 UsernameCache 序列化保存
 */
public class UNamePwdMap implements Serializable {
    private static final long serialVersionUID = 1L;

    // username -> password
    public Map<String, String> mUNamepwdMap = new HashMap<String, String>();
}
