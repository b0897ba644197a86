package com.zallador.platform.it.web;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Prints the env entry named by the path info, as the web application /it sees it. */
public class EnvServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        try {
            resp.getWriter().print(new InitialContext().lookup("java:comp/env" + req.getPathInfo()));
        } catch (NamingException e) {
            resp.sendError(404, e.toString());
        }
    }
}
