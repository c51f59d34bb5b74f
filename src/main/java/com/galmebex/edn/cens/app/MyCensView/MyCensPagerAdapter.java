/*
 * Supplies BuyerBaseFragment at position 0 and SupplierBaseFragment at 1; getCount fixes two
 * pages, so the null default only covers out-of-range positions.
 */
package com.galmebex.edn.cens.app.MyCensView;

public class MyCensPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public MyCensPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BuyerBaseFragment();
            case 1:
                return new SupplierBaseFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
