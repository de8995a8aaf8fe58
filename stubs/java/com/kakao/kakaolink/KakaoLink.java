// Stand-in for the Kakao SDK's KakaoLink (Kakao's SDK is on no public registry): hands the composed
// link message to the system as a share intent.
package com.kakao.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KakaoLink {

    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String linkMessage, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, linkMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
