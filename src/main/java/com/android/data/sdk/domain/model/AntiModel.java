/*
 * Serializable anti-addiction event holding an action code and prompt text, plus a list that can
 * hold further events of the same type.
 */
package com.android.data.sdk.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 防沉迷事件：action 1 提示，2 禁止游戏；view 为提示文字
 */
public class AntiModel implements Serializable {
    public String action;
    public String view;
    public List<AntiModel> mAntiModelList = new ArrayList<AntiModel>();
}
