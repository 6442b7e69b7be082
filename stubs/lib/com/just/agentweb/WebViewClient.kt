// Stand-in for AgentWeb (com.just.agentweb), not served by any registry: only the members this app calls.
package com.just.agentweb

/** The WebViewClient given to the AgentWeb builder; it behaves as the platform one. */
open class WebViewClient : android.webkit.WebViewClient()
