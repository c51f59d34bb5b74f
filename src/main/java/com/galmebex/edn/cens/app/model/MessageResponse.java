package com.galmebex.edn.cens.app.model;

/**
 * Reply of an inquiry answer (buyer/reply.jsp).
 */
public class MessageResponse extends ApiResponse {
}
