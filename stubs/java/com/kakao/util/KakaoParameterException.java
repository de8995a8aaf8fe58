// Stand-in for the Kakao SDK's KakaoParameterException (Kakao's SDK is on no public registry):
// a message part was missing.
package com.kakao.util;

public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}
