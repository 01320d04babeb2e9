// Weex service script that WeexInitializer registers as "NTPService" at start; each page instance gets
// an empty service object under that name.
service.register(options.serviceName, {
  create: function (id, env, config) {
    return { instance: { NTPService: {} } };
  },
  refresh: function (id, env, config) {
  },
  destroy: function (id, env) {
  }
});
