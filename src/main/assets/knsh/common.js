// Shared by the pages in this folder: the app bridge is the `app` object (JsToNative).
function send(action, payload) {
  app.webCallback(action, JSON.stringify({payload: payload || {}}));
}
function val(id) {
  return document.getElementById(id).value;
}
function put(id, text) {
  document.getElementById(id).textContent = text;
}
