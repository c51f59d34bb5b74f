package com.galmebex.edn.cens.app.model;

/**
 * Reply of a basic profile update (buyer/reg4.jsp).
 */
public class ProfileSaveResult extends ApiResponse {
}
