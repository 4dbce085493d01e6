/* Part of the Xiaomi statistics stand-in (see MiStatInterface): a task that the SDK runs. */
package com.xiaomi.mistatistic.sdk.a;

public interface e {
	void a();
}
