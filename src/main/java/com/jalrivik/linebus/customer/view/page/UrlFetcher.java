/*
 * Fetches a movie URL on the thread Page.setUrl starts, with a 10-second connect timeout, and only
 * logs the response. Success and any exception both clear the page's loading flag and hide the
 * indicator. It then posts LoadResultTask or ShowErrorTask to the page's handler, so the actual
 * load runs there.
 */
package com.jalrivik.linebus.customer.view.page;

import com.jalrivik.linebus.customer.login.HttpClient;
import com.jalrivik.linebus.customer.login.Logger;

class UrlFetcher implements Runnable {

    final Page page;
    final String url;

    UrlFetcher(Page page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpClient httpFetcher = new HttpClient();
            httpFetcher.setConnectTimeout(10 * 1000);
            Logger.logDebugTag("http", url);
            String result = httpFetcher.fetch(url);
            Logger.logDebugTag("http", url + "=" + result);
            page.loading = false;
            page.hideLoading();
            page.handler.post(new LoadResultTask(this));
        } catch (Exception e) {
            page.loading = false;
            page.hideLoading();
            page.handler.post(new ShowErrorTask(this));
            Logger.logException(e.getMessage(), e);
        }
    }
}
