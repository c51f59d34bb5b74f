package com.galmebex.edn.cens.app.api;

/**
 * A single callback method; there is no error path.
 */
public interface SupplierSearchCallback {
    // Called when supplier data is ready.
    // The implementation passes a CompanyListResponse instance.
    void onResult(Object data);
}
