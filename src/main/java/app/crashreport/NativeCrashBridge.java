/*
 * Stands in for a native crash component that arrives later through a deferred provider. The
 * constructor registers a callback that stores the delivered component in an atomic reference.
 * Query methods read that reference and answer with no-op files or false until it is set. Opening
 * a session is not dropped while the component is missing; it is handed to the provider so it runs
 * against the component once that is available.
 */
package app.crashreport;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import deferred.DeferredProvider;
import report.CrashReport;
import report.NativeSessionData;

public final class NativeCrashBridge implements NativeComponent {

  /**
   * Null until the provider's callback fires; each query reads it once into a local, so a single
   * call never sees it change halfway.
   */
  private final AtomicReference<NativeComponent> nativeComponentRef =
      new AtomicReference<NativeComponent>(null);
  private final DeferredProvider nativeComponentProvider;
  /**
   * Shared by every bridge; each of its getters returns null, so callers must handle null files
   * while the native component is absent.
   */
  private static final NativeSessionFiles noOpFiles = new NoOpSessionFiles();

  public NativeCrashBridge(DeferredProvider nativeComponentProvider) {
    this.nativeComponentProvider = nativeComponentProvider;

    nativeComponentProvider.whenAvailable(
        event -> {
          CrashlyticsLogger.getLogger().debug("Crashlytics native component now available.");
          nativeComponentRef.set((NativeComponent) event.get());
        });
  }

  @Override
  public NativeSessionFiles getSessionFilesProvider(String sessionId) {
    NativeComponent provider = nativeComponentRef.get();
    if (provider == null) {
      // Before the component arrives, the session id is ignored and the shared no-op files are
      // returned.
      return noOpFiles;
    }
    return provider.getSessionFilesProvider(sessionId);
  }

  @Override
  public void openNativeSession(
      String sessionId, String generator, long startedAtSeconds, NativeSessionData appData) {
    CrashlyticsLogger.getLogger().info("Deferring native open session: " + sessionId);
    // Unlike the query methods, this does not read nativeComponentRef; the call is queued with the
    // provider, so sessions opened early still reach the component.
    nativeComponentProvider.whenAvailable(
        event ->
            ((NativeComponent) event.get())
                .openNativeSession(sessionId, generator, startedAtSeconds, appData));
  }

  @Override
  public boolean isNativeCrashDataPresent() {
    NativeComponent provider = nativeComponentRef.get();
    // Reports false, rather than unknown, while the component has not been delivered;
    // hasNativeSessionFor follows the same rule.
    return provider != null && provider.isNativeCrashDataPresent();
  }

  @Override
  public boolean hasNativeSessionFor(String sessionId) {
    NativeComponent provider = nativeComponentRef.get();
    return provider != null && provider.hasNativeSessionFor(sessionId);
  }

  private static final class NoOpSessionFiles implements NativeSessionFiles {

    @Override
    public File getAppDirectory() {
      return null;
    }

    @Override
    public File getCrashDirectory() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public CrashReport.BinaryImages getBinaryImages() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getSessionsDirectory() {
      return null;
    }

    @Override
    public File getMinidumpDirectory() {
      return null;
    }
  }
}
