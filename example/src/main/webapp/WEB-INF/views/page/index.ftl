<!DOCTYPE html>
<html>
<head><title>Example</title></head>
<body><h1>Example page</h1><p>Served by a ViewController.</p></body>
</html>
