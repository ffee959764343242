/*
 * Once the deferred rollouts registry becomes available, subscribes a RolloutsListener wrapping
 * the user metadata store to it under the key "firebase". A null store only logs a warning and
 * registers nothing.
 */
package app.crashreport;

import deferred.DeferredProvider;

import metadata.UserMetadataStore;

import rollouts.RolloutsRegistry;

public class RolloutsRegistrar {
  private final DeferredProvider deferredProvider;

  public RolloutsRegistrar(DeferredProvider rolloutsProvider) {
    this.deferredProvider = rolloutsProvider;
  }

  public void registerRolloutsListener(UserMetadataStore userMetadata) {
    if (userMetadata == null) {
      CrashlyticsLogger.getLogger().warn(
              "Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    // The listener is built now, so the registration that runs later uses the store passed in
    // here.
    RolloutsListener listener = new RolloutsListener(userMetadata);
    deferredProvider.whenAvailable(
        remoteConfigProvider -> {
          RolloutsRegistry provider = (RolloutsRegistry) remoteConfigProvider.get();
          provider.registerListener("firebase", listener);
          CrashlyticsLogger.getLogger().debug("Registering RemoteConfig Rollouts subscriber");
        });
  }

}
