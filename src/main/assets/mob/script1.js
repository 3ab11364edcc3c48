var opfields = [];
SCRIPT
opfields = opfields.map(function (f) { return [String(f[0]), String(f[1])]; });
