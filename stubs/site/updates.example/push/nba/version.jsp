{"showad":0,"adFlag":0,"version":"","lastUpdateTime":"","updateURL":"","mark":"","request":false}
