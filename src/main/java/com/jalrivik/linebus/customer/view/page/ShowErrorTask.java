/*
 * Runs on the page's handler when UrlFetcher's fetch throws, and shows the bundled movie offline
 * page.
 */
package com.jalrivik.linebus.customer.view.page;

class ShowErrorTask implements Runnable {

    final UrlFetcher fetcher;

    ShowErrorTask(UrlFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.page.loadUrl("file:///android_asset/page/view/movie/movie-wifi-error.html");
    }
}
