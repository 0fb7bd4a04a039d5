package com.smarthome.ys.smarthomeapp.models.innernet;

/**
 * 局域网网关发现广播 (ctype "998").
 */
public class UDPSendNet extends LanMessage {
}
