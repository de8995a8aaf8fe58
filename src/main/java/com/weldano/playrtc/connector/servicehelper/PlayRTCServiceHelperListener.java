/*
 * Two callbacks for a channel-service request: the status and parsed JSON reply, or the status and
 * a failure message, each with the caller's context object.
 */
package com.weldano.playrtc.connector.servicehelper;

import org.json.JSONObject;

/**
 * <p>채널 서비스 요청의 결과를 메인 스레드에서 수신합니다. 서비스가 돌려준 JSON 은 오류 응답({"error":{"message"}})도
 * onServiceHelperResponse 로, 전송 실패는 onServiceHelperFail 로 전달됩니다.</p>
 */
public interface PlayRTCServiceHelperListener {
    void onServiceHelperResponse(int status, String url, Object contextObject, JSONObject response);

    void onServiceHelperFail(int status, String message, Object contextObject);
}
