// Stand-in for ShareSDK's one-key share: show() hands the title, text and URL to Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The title URL, image URL and site URL are ignored in this stub, while ShareSDK's OnekeyShare
     * passes them on to the platforms that use them.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[] { mTitle, mText, mUrl }) {
            if (!TextUtils.isEmpty(part) && body.indexOf(part) < 0) {
                body.append(body.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mTitle)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
