package com.galmebex.edn.cens.app.model;

/**
 * One page of recommended products (prd/recomprd.jsp).
 */
public class RecomPrdData extends HotProductResponse {
}
