/*
 * Stand-in for the RPC framework's client, which no registry serves. getInstance() answers a
 * proxy of the interface class whose calls go over one TCP connection to the host and port of
 * the rsf://host:port URL and return the server's answer, or throw its error. What the server
 * pushes on that connection for a service name goes to the CallBack registered under that name.
 * The connection is opened by the first call and again after it is lost; when no server listens,
 * the call throws.
 *
 * Every message is a Java-serialized Object[]: a call {method name, parameter types, arguments};
 * from the server an answer {null, result, error} or a push {service name, payload, null}.
 */
package com.hc360.rsf.config;

import com.hc360.rsf.config.callback.CallBack;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class ClientConfig<T> {
	// Kept for the caller; Java serialization encodes strings itself.
	private String charset;
	private String url;
	private Class<T> interfaceClass;
	private final Map<String, CallBack> callBacks = new ConcurrentHashMap<String, CallBack>();
	private Socket socket;
	private ObjectOutputStream out;
	private volatile CompletableFuture<Object[]> answer;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setInterfaceClass(Class<T> interfaceClass) {
		this.interfaceClass = interfaceClass;
	}

	public void addCallBack(String serviceName, CallBack callBack) {
		callBacks.put(serviceName, callBack);
	}

	public T getInstance() {
		return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(),
				new Class<?>[] { interfaceClass }, (proxy, method, args) -> invoke(method, args)));
	}

	/**
	 * One call at a time: the answer that arrives next belongs to the call that was sent.
	 */
	private synchronized Object invoke(Method method, Object[] args) throws Throwable {
		if (socket == null || socket.isClosed()) {
			URI uri = URI.create(url);
			socket = new Socket(uri.getHost(), uri.getPort());
			out = new ObjectOutputStream(socket.getOutputStream());
			Socket connection = socket;
			Thread reader = new Thread(() -> read(connection), "rsf-reader");
			reader.setDaemon(true);
			reader.start();
		}
		answer = new CompletableFuture<Object[]>();
		out.writeObject(new Object[] { method.getName(), method.getParameterTypes(), args });
		out.reset();
		out.flush();
		Object[] reply;
		try {
			reply = answer.get();
		} catch (ExecutionException e) {
			throw e.getCause();
		}
		if (reply[2] != null) {
			throw (Throwable) reply[2];
		}
		return reply[1];
	}

	/**
	 * Pushes run on a thread of their own, so a callback may call the server again.
	 */
	private void read(Socket connection) {
		try {
			ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
			while (true) {
				Object[] message = (Object[]) in.readObject();
				CallBack callBack = message[0] == null ? null : callBacks.get(message[0]);
				if (message[0] == null) {
					answer.complete(message);
				} else if (callBack != null) {
					new Thread(() -> callBack.call((Serializable) message[1])).start();
				}
			}
		} catch (Exception e) {
			try {
				connection.close();
			} catch (Exception ignored) {
			}
			// Read after the close: a call that starts later fails on the closed socket instead.
			CompletableFuture<Object[]> waiting = answer;
			if (waiting != null) {
				waiting.completeExceptionally(e);
			}
		}
	}
}
