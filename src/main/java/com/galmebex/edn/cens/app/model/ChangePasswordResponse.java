package com.galmebex.edn.cens.app.model;

/**
 * Reply of a password update (updpswd.jsp).
 */
public class ChangePasswordResponse extends ApiResponse {
}
