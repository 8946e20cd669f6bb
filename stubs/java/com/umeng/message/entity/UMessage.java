// Stand-in for an Umeng push message (none ever arrives through the stand-in).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String custom;
    public int builder_id;
    public Map<String, String> extra;
}
