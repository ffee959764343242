/*
 * Rebuilds a registrar's component list in its original order, giving each component that has a
 * name a factory that wraps creation in a trace section named after it. Components whose name is
 * null are passed through unchanged.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.ComponentSpec;
import components.RegistrarProcessor;

public class TracingComponentRegistrar implements RegistrarProcessor {
  @Override
  public List process(ComponentRegistrar impl) {
    List components = new ArrayList<>();
    for (final ComponentSpec oldComponent : (List<ComponentSpec>) impl.getComponents()) {
      final String intf = oldComponent.getName();
      ComponentSpec component = oldComponent;
      if (intf != null) {
        // Wrap the factory so that creating the component is traced under its name
        component = component.withFactory((container) -> {
          try {
            Trace.begin(intf);
            // Calls the captured original factory, not the replacement, so the wrapper does not
            // call itself; Trace.end sits in finally so the section closes even when the factory
            // throws.
            return oldComponent.getFactory().create(container);
          } finally {
            Trace.end();
          }
        });
      }
      components.add(component);
    }
    return components;
  }
}
