/*
 * Builds e_2 pools by wrapping a given pool in LoggingPool, which takes an object from a Factory
 * whenever the wrapped pool's b() returns null and runs a Resetter before each object goes back
 * through a(). Objects implementing Poolable have their pool state set with b(false) when handed
 * out and with b(true) when released. createPool pairs a g_2 with a resetter that does nothing,
 * while createListPool clears each List on release; createDefaultListPool passes 20 as the size.
 */
package app.pool;

import B.e_2;
import B.g_2;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods for creating commonly used {@link e_2} pools and {@link Poolable}
 * instances.
 */
public abstract class ObjectPools {

  // Object factory for the pool.
  public interface Factory {
    Object create();
  }

  // Interface to reset the state of the object before being released to the pool.
  public interface Resetter {
    void reset(Object object);
  }

  public interface Poolable {
    c_2 getPoolState();
  }

  // No-op implementation to clear the data in the pooled item.
  private static final Resetter NOOP_RESETTER = instance -> {
  };

  private static e_2 withNoopReset(e_2 pool, Factory factory) {
    return newLoggingPool(pool, factory, getNoopResetter());
  }

  private static e_2 newLoggingPool(e_2 pool, Factory factory, Resetter resetter) {
    return new ObjectPools.LoggingPool(pool, factory, resetter);
  }

  private static Resetter getNoopResetter() {
    return NOOP_RESETTER;
  }

  public static e_2 createPool(int maxPoolSize, Factory factory) {
    return withNoopReset(new g_2(maxPoolSize), factory);
  }

  public static e_2 createDefaultListPool() {
    return createListPool(20);
  }

  public static e_2 createListPool(int maxPoolSize) {
    Factory factory =
        new Factory() {
          @Override
          public List create() {
            return new ArrayList();
          }
        };
    Resetter resetter =
        new Resetter() {
          @Override
          public void reset(Object object) {
            // Casts to List, so releasing a non-List into a list pool throws ClassCastException
            // before the wrapped pool's a() runs.
            reset((List) object);
          }

          public void reset(List list) {
            list.clear();
          }
        };

    return newLoggingPool(new g_2(maxPoolSize), factory, resetter);
  }

  private static final class LoggingPool implements e_2 {

    private final e_2 pool;
    private final Factory factory;
    private final Resetter resetter;
    LoggingPool(e_2 pool, Factory factory, Resetter resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public Object b() {
      Object instance = pool.b();
      // Verbose logging under the FactoryPools tag covers only newly created objects, never ones
      // the wrapped pool returned.
      if (instance == null) {
        instance = factory.create();
        if (Log.isLoggable("FactoryPools", 2)) {
          Log.v("FactoryPools", "Created new " + instance.getClass());
        }
      }

      if (instance instanceof Poolable) {
        ((Poolable) instance).getPoolState().b(false);
      }

      return instance;
    }

    @Override
    public boolean a(Object instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getPoolState().b(true);
      }
      // Resetting comes first, so a pooled List is already empty when b() hands it out again; the
      // wrapped pool's boolean answer is passed through.
      resetter.reset(instance);
      return pool.a(instance);
    }
  }
}
