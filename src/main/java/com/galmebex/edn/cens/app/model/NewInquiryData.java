package com.galmebex.edn.cens.app.model;

/**
 * Reply of a new inquiry (buyer/newinq.jsp).
 */
public class NewInquiryData extends ApiResponse {
}
