package com.weldano.playrtc.connector;

/**
 * <p>식별용 marker interface 입니다.</p>
 */
public interface ConnectorMarker {
}
