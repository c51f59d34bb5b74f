package com.galmebex.edn.cens.app.model;

/**
 * Reply of a follow request (buyer/insfavorite.jsp).
 */
public class FollowResponse extends ApiResponse {
}
