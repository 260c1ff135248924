// Media cast from the phone, shown above the page until BACK hides it.
function playRemoteVideo(url) {
    remote_video_.src = url;
    remote_video_.style.display = "block";
    jContentShellJBridge.onRemoteVideoCasting();
}

function playRemoteAudio(url) {
    remote_video_.src = url;
}

function hideRemoteVideo() {
    remote_video_.pause();
    remote_video_.style.display = "none";
    jContentShellJBridge.onRemoteVideoHidden();
}

function showRemoteImage(url) {
    remote_image_.src = url;
    remote_image_.style.display = "block";
    jContentShellJBridge.onRemoteImageCasting();
}

function hideRemoteImage() {
    remote_image_.style.display = "none";
    jContentShellJBridge.onRemoteImageHidden();
}
