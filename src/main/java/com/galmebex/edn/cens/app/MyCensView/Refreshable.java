/*
 * Lets a child fragment ask its host to rebuild its content.
 */
package com.galmebex.edn.cens.app.MyCensView;

import java.io.Serializable;

interface Refreshable extends Serializable {
    void refresh();
}
