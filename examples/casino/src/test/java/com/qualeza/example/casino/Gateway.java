package com.qualeza.example.casino;

import casinogateway.GatewayServer;

import org.junit.rules.ExternalResource;

/**
 * Runs the gateway stand-in for one test and points the networker at it (qualeza.server_url).
 */
public class Gateway extends ExternalResource {

	GatewayServer server;

	@Override
	protected void before() throws Throwable {
		server = new GatewayServer(0);
		server.start();
		System.setProperty("qualeza.server_url", server.getUrl());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("qualeza.server_url");
	}
}
