package com.garvario.marocclassic;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService return from onBind. A bound client casts
 * getService() to the service it asked for.
 */
public class ServiceBinder
	extends Binder
{
	private final Service service;

	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}
}
