// Stand-in for the Kakao SDK's KakaoTalkLinkMessageBuilder (Kakao's SDK is on no public registry):
// composes the link message as a kakaolink URI.
package com.kakao.kakaolink;

import android.net.Uri;

import com.kakao.util.KakaoParameterException;

public class KakaoTalkLinkMessageBuilder {

    private final Uri.Builder uri = new Uri.Builder().scheme("kakaolink").authority("send");

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        require(text, "text");
        uri.appendQueryParameter("text", text);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
        require(src, "image");
        uri.appendQueryParameter("image", src)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height));
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String text) throws KakaoParameterException {
        require(text, "button");
        uri.appendQueryParameter("appbutton", text);
        return this;
    }

    public String build() {
        return uri.build().toString();
    }

    private static void require(String value, String name) throws KakaoParameterException {
        if (value == null || value.isEmpty()) {
            throw new KakaoParameterException(name + " is missing");
        }
    }
}
