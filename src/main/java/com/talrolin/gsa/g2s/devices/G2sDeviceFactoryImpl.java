/*
 * Subclasses the base device factory so that smart card devices are built as IgtSmartCardDevice,
 * either from a stored descriptor or from an XML element. Only the element path then calls
 * configure with the factory's EGM URL; the descriptor path returns the device as constructed.
 */
package com.talrolin.gsa.g2s.devices;

import com.radblue.gsa.g2s.core.messages.G2SMessageValidationException;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.Host;
import com.radblue.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.radblue.gsa.g2s.devices.AbstractDevice;

import org.w3c.dom.Element;

import uber.prime.logger.ModernLogger;
import uber.prime.utils.ClassUtil;

/**
 * The IGT specific implementation of the {@link G2sDeviceFactory}.
 */
public final class G2sDeviceFactoryImpl extends com.radblue.gsa.g2s.devices.G2sDeviceFactoryImpl {

	@ClassUtil.NewInstanceConstructor
	public G2sDeviceFactoryImpl(G2SSchemaVersion schemaVersion, String egmUrl, ModernLogger logger) {
		super(schemaVersion, egmUrl, logger);
	}

	@Override
	public String toString() {
		return "IgtG2sDeviceFactoryImpl( schemaVersion=" + this.getSchemaVersion() + " )";
	}

	protected AbstractDevice createSmartCardDevice(final Host host, final G2sDeviceDescriptor descriptor) {
		return new IgtSmartCardDevice(this.getSchemaVersion(), this.getLogger(), descriptor, host);
	}

	protected AbstractDevice processSmartCardDevice(final Host host, final Element root) throws G2SMessageValidationException {
		AbstractDevice result = new IgtSmartCardDevice(this.getSchemaVersion(), this.getLogger(), host, root);
		// Configure must follow construction because that constructor takes only the device id
		// from root. The rest of the element, including any stm child, is applied here.
		result.configure(root, this.getEgmUrl());
		return result;
	}
}
