package com.Obletra.VideoPlayer;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

/**
 * This manages Widevine Classic Drm Instances.
 */
class WidevineDrmInitializer implements DrmInitializer
{
    /**
     * Must be set before initialize, because the listeners call it without a null check.
     */
    private DrmInitCallback callback;
    private String deviceId;
    private String portalKey;
    private String caUserData;
    private String serverKey;

    /**
     * Each initialize replaces this instance's client. The listeners read this field, not their
     * client argument.
     */
    private DrmManagerClient drmManager;
    private String assetUri;



    public WidevineDrmInitializer(String deviceId, String portalKey, String caUserData, String serverKey) {
        this.deviceId = deviceId;
        this.portalKey = portalKey;
        this.caUserData = caUserData;
        this.serverKey = serverKey;
    }


    @Override
    public void setCallback(DrmInitCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public boolean initialize(Context context, String assetUri)
    {
        Logger.info("WvDrmManager", "Starting WidevineInit for " + assetUri);

        // Kept so the error listener can query constraints for this asset.
        this.assetUri = assetUri;
        drmManager = new DrmManagerClient(context);
        // Listeners are registered before acquireRights so that no early event is missed.
        drmManager.setOnEventListener(new DrmManagerClient.OnEventListener() {

            /**
             * Called to notify the client of an event that the drm framework wants to send
             * to the application
             *
             * @param client the DrmManagerClient to call this listener on
             * @param event  the event the drm framework wants to send
             */
            @Override
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                // Only type 1002 counts as success. It is reported as result 0 with an empty
                // message.
                if (event.getType() == 1002) {
                    Logger.info("WvDrmManager", "WidevineInit received successful response from license server.");
                    callback.onResult(0, "");
                }
            }
        });

        drmManager.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
            /**
             * Called to notify the client of an info event from the drm framework.
             *
             * @param client the DrmManagerClient to call this listener on
             * @param event  the info from the drm framework
             */
            @Override
            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {

                String message = "";
                // This holds the event type, not a hash.
                int hashCode = event.getType();

                switch (hashCode) {
                    case 3: // rights installed
                        message = "WidevineInit received rights installed event.";
                        break;

                    case 6: // rights removed
                        message = "WidevineInit received rights removed event.";
                        break;
                    default:
                        message = "WidevineInit received info event: " + event.getType();
                }

                Logger.info("WvDrmManager", message);
            }
        });

        drmManager.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
            /**
             * Called to notify the client of an error that happened from the drm framework
             *
             * @param client the DrmManagerClient to call this listener on
             * @param event  the error that happened from the drm framework
             */
            @Override
            public void onError(final DrmManagerClient client, final DrmErrorEvent event) {
                Logger.error("WvDrmManager", "Error license request failed: message: " + event.getMessage() +
                        " , type: " + event.getType() +
                        " ,uniqueId: " + event.getUniqueId());


                // The PLAY constraints for the asset carry the last license error text.
                ContentValues values  = drmManager.getConstraints(assetUri,DrmStore.Action.PLAY);

                if(values!=null) {
                    String lastHttpState = "";
                    // The key is matched case-insensitively, and the first match wins.
                    for (String key : values.keySet()) {
                        if (key.equalsIgnoreCase("WVLastErrorKey")) {
                            lastHttpState = (String) values.get(key);
                            break;
                        }
                    }

                    int error = -1;
                    if (!lastHttpState.equals(""))
                    {
                        Logger.info("WvDrmManager", "WvDrmManager Error: " + lastHttpState );
                        // the error code follows the last '=', spaces around it ignored
                        int errIndex = lastHttpState.lastIndexOf('=');
                        // A missing '=', or one at index 0, leaves error at -1.
                        if (errIndex > 0) {
                            // For example, "state= 403" and "state=403" give "403". A text that is
                            // not an integer leaves error at -1.
                            String codeString = lastHttpState.substring(errIndex + 1).trim();
                            try {
                                error = Integer.parseInt(codeString);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    // Without a parsed code, the generic 599 error is sent.
                    if (error >= 0)
                        callback.onError(new DrmError(error, event));
                    else
                        callback.onError(new DrmError(event));
                }
                else{
                    callback.onError(new DrmError(event));
                }

                // All listeners are cleared after the first error, so this client sends nothing
                // more to the callback.
                drmManager.setOnErrorListener(null);
                drmManager.setOnEventListener(null);
                drmManager.setOnInfoListener(null);
            }
        });


        // The rights request for "video/wvm" content carries the keys given to the constructor
        // plus the asset.
        DrmInfoRequest requestInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
        requestInfo.put("WVDRMServerKey", serverKey);
        requestInfo.put("WVAssetURIKey", assetUri);
        requestInfo.put("WVDeviceIDKey", deviceId);
        requestInfo.put("WVPortalKey", portalKey);
        requestInfo.put("WVCAUserDataKey", caUserData);

        Logger.info("WvDrmManager", "Attempting to acquire rights");

        // Returns true once the request is issued. Success and failure arrive only through the
        // listeners above.
        drmManager.acquireRights(requestInfo);
        return true;
    }
}
