// Stand-in for the QQ SDK's session token, handed from Tencent.getQQToken to UserInfo (which needs nothing from it).
package com.tencent.connect.auth;

public class QQToken {
}
