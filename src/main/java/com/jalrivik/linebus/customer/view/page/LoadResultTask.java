/*
 * Runs on the page's handler after a successful UrlFetcher fetch and loads the page's stored url.
 */
package com.jalrivik.linebus.customer.view.page;

class LoadResultTask implements Runnable {
    final UrlFetcher fetcher;

    LoadResultTask(UrlFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.page.loadPlainUrl(fetcher.url);
    }
}
