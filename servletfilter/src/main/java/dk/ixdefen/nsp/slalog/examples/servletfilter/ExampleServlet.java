/*
 * Answers every HTTP request, whatever its method, by pausing about 100 milliseconds and then
 * writing a fixed text reply.
 */
package dk.ixdefen.nsp.slalog.examples.servletfilter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExampleServlet extends HttpServlet {
	
	/**
	 * Overriding service rather than doGet or doPost sends every method here.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		PrintWriter respWriter = resp.getWriter();
		
		try {
			// Each request takes at least 100 milliseconds before any output.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Interruption is wrapped unchecked, since service declares only ServletException and
			// IOException.
			throw new RuntimeException(e);
		}
		
		respWriter.write("All is well here");
	}

}
