<%@ page contentType="text/plain;charset=UTF-8" %>sample extension, category <%= request.getAttribute("customelement.category") %>
