package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw9obbp.class)
public class ShadowNativeLibGmw9obbp {
}
