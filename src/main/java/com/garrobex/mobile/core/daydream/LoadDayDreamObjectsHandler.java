/*
 * Receives the loaded daydream items and any loading exception; AolDaydream accepts either being
 * null.
 */
package com.garrobex.mobile.core.daydream;

import java.util.List;

public interface LoadDayDreamObjectsHandler
{
    void onLoadDayDreamObjectsComplete(List<DaydreamObject> result, Exception exception);

}
