package com.galmebex.edn.cens.app.model;

/**
 * Reply of an inquiry status change (inqchgstat.jsp).
 */
public class InquiryStatusResponse extends ApiResponse {
}
