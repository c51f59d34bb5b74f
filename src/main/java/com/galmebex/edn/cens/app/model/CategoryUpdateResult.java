package com.galmebex.edn.cens.app.model;

/**
 * Reply of the category selection (buyer/reg2.jsp).
 */
public class CategoryUpdateResult extends ApiResponse {
}
