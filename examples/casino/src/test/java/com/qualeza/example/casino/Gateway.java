package com.qualeza.example.casino;

import casinogateway.GatewayServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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

	/** Opens an account the way the registration wizard's last step does (registerEx, step 2). */
	public void register(String user, String pass) throws Exception {
		String[] kv = { "op", "registerEx", "step", "2", "reg.UserName", user, "reg.Password", pass,
				"reg.FirstName", "Bob", "reg.LastName", "Jones", "reg.BirthDate", "1970-1-1", "reg.Country", "United Kingdom",
				"reg.Phoneno", "447700900124", "reg.ZipCode", "AB1 2CD", "reg.Premise", "2", "reg.Address", "Sample Street",
				"reg.City", "Exampleton", "reg.State", "Northshire" };
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection con = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		con.setDoOutput(true);
		try (OutputStream os = con.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!answer.contains("ok=1"))
			throw new IllegalStateException(answer);
	}
}
