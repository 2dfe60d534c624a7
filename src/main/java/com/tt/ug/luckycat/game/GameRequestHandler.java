package com.tt.ug.luckycat.game;

/**
 * Supplies fetched data and the API base URL; PedometerSettings delegates getData and
 * getApiBaseUrl here.
 */
public interface GameRequestHandler {

    String getData(int maxLength, String url) throws Exception;

    String getApiBaseUrl();
}
