package com.valdazo.kooping.api.model;

/**
 * The heartbeat's answer; nothing in it is read.
 */
public class HeartBeatResBody {
}
