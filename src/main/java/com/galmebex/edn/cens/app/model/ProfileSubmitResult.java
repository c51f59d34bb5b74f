package com.galmebex.edn.cens.app.model;

/**
 * Reply of a full profile update (buyer/reg5.jsp).
 */
public class ProfileSubmitResult extends ApiResponse {
}
