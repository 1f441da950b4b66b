// Functions the native code calls on every page, and a helper that calls the native bridges.
function show(text) {
    var out = document.getElementById('out');
    if (out) out.textContent = text + '\n' + out.textContent;
}

// window.sdk.method takes {method, data}; data is a JSON text (or a plain word such as "checkVersion").
function bridge(method, data) {
    window.sdk.method(JSON.stringify({method: method, data: typeof data === 'string' ? data : JSON.stringify(data || {})}));
}

var Global = {
    params: null, defaultData: null, userData: null,
    init: function (params) { Global.params = params; show('init ' + JSON.stringify(params || {})); },
    setDefaultData: function (json) { Global.defaultData = JSON.parse(json); show('default data'); },
    setUserData: function (json) { Global.userData = JSON.parse(json); show('user ' + json); },
    onReload: function (backData) { show('reload ' + JSON.stringify(backData || {})); },
    onLeftBtnClick: function () { bridge('back', {index: 1}); },
    onRightBtnClick: function () { show('right button'); },
    pushNotification: function (type, amount, balance) { show('push ' + type + ' ' + amount + ' ' + balance); },
    onFacebookLoginData: function (json) { show('facebook ' + json); },
    onGoogleLoginData: function (json) { show('google ' + json); },
    // Callback handed to the bridge calls that answer the page.
    onResult: function () { show('result ' + Array.prototype.slice.call(arguments).join(', ')); }
};

var SmartBar = {
    pushCallBack: function (action) { show('push action ' + action); }
};
